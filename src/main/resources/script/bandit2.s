# Queued by the bandit battle (op 79) after a win or an escape.
65 "山贼：算你厉害，后会有期！" 0 0 0 0
